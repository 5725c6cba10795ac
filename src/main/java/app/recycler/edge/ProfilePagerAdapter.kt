/*
 * Two-page pager for a dog's profile: page 0 shows badges and page 1 shows lesson progress.
 * `instantiateItem` inflates the page, binds the `Puppr` data, adds the page to the container and
 * returns the view itself. That view serves as the page key, compared in `isViewFromObject` and
 * removed in `destroyItem`. The latest views are exposed through `badgesView` and `progressView`
 * for callers.
 */
package app.recycler.edge

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.zenmelin.puppr.flow.screens.profile.BadgeProgressView
import com.zenmelin.puppr.flow.screens.profile.LessonProgressView

class ProfilePagerAdapter(private val context: Context, private val puppr: Puppr?) : PagerAdapter() {
    var badgesView: BadgeProgressView? = null
        private set
    var progressView: LessonProgressView? = null
        private set
    /**
     * The sort option to restore on the progress page, where 0 or below means none. It is applied
     * only inside `instantiateItem`, so it must be set before that page is created to take effect.
     */
    private var sortCheckedId = 0

    fun setSortCheckedId(sortCheckedId: Int) {
        this.sortCheckedId = sortCheckedId
    }

    override fun getCount(): Int = 2

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Titles follow the same position split as `instantiateItem`, so any position other than 0
        // is titled as training progress.
        val res = if (position == 0) R.string.badges else R.string.training_progress
        return context.getString(res)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = if (position == 0) {
            //Badge Progress View
            val badgesView = LayoutInflater.from(context)
                .inflate(R.layout.profile_badges, container, false) as BadgeProgressView
            this.badgesView = badgesView
            // A null `puppr` passes null for both the dog and its badge map.
            badgesView.bindBadges(puppr, puppr?.badgeProgress?.toMap())
            container.addView(badgesView)
            badgesView
        } else {
            //Lesson Progress View
            val progressView = LayoutInflater.from(context)
                .inflate(R.layout.profile_progress, container, false) as LessonProgressView
            this.progressView = progressView
            progressView.setLessonStates(puppr?.lessonProgressState)
            if (sortCheckedId > 0) {
                this.progressView?.sortButton?.check(sortCheckedId)
            }
            container.addView(progressView)
            progressView
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // This removes the page from the container, but `badgesView` and `progressView` keep
        // pointing at it until the page is created again.
        container.removeView(view as View)
    }
}
