/*
 * Lists the lessons of one lesson pack and offers an unlock purchase when the pack is locked.
 * onCreateView binds the LessonListView and loads the pack from the arguments, falling back to the
 * pack keyed "Basics". It then calls refreshTitleAndUnlock, which sets the toolbar title and, for
 * a locked pack, adds a buy menu item that opens the unlock dialog. The same refresh runs again in
 * onStart, on UpdatePacksEvent and when the page is selected. The buy item is hidden in onStop and
 * when the page is deselected. UnlockPurchaseCallback and UnlockDialogDismissAction receive this
 * fragment and reach its activity and list view through it.
 */
package com.zenmelin.puppr.flow.screens

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.activities.MainActivity
import com.zenmelin.puppr.data.Analytics
import com.zenmelin.puppr.data.LessonDataHelper
import com.zenmelin.puppr.data.content.LessonPack
import com.zenmelin.puppr.flow.LessonUnlockView
import app.state.AppState
import com.zenmelin.puppr.events.UpdatePacksEvent
import app.base.BaseFragment
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.helpers.ViewUtils

class LessonListFragment : BaseFragment() {
    lateinit var lessonListView: LessonListView
    /**
     * Set only by loadLessonPack. refreshTitleAndUnlock and the unlock dialog force-unwrap it, so
     * it must be loaded before they run.
     */
    var lessonPack: LessonPack? = null
        private set

    override fun asFragment(): Fragment {
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdatePacksEvent) {
        if (activity != null) {
            refreshTitleAndUnlock()
            // Redraws the list so the rows can reflect the updated packs.
            this.lessonListView.recyclerView.adapter?.notifyDataSetChanged()
        }
    }


    fun bindLessonListView(view: View) {
        lessonListView = view as LessonListView
    }

    fun loadLessonPack() {
        arguments?.let {
            // Pack data is initialized here if needed, before the argument is read.
            if (LessonDataHelper.lessonPacks == null) {
                LessonDataHelper.initLessonPacks(context!!)
            }
            lessonPack = it.getSerializable(LESSON_PACK_ID) as LessonPack?
            lessonPack?.let {
                lessonListView.bindLessonPack(lessonPack!!)
            }
        }

        // The fallback pack feeds the title and the lock check. The list view is bound only to a
        // pack that came from the arguments.
        if (lessonPack == null) {
            lessonPack = LessonDataHelper.lessonPackWithKey("Basics")
        }
    }

    fun refreshTitleAndUnlock() {
        if (activity == null) {
            return;
        }
        (activity as MainActivity).updateToolbar()
        (activity as MainActivity).resetToolbar()

        // Only set the title while this fragment is the one currently shown
        if ((activity as MainActivity).getCurrentFragment() is LessonListFragment) {
            (activity as MainActivity).setToolbarTitle((context?.let { ViewUtils.formatString(it, lessonPack?.title ?: "") }).toString())
        }
        if (context != null) {
            // Only a locked pack gets the buy item, and the click handler below builds a new
            // dialog on each click.
            if (AppState.isPackLocked(lessonPack!!)) {
                (activity as MainActivity).showMenuItem(R.id.buy) {
                    Analytics.onUnlockClicked(context!!, lessonPack!!);
                    val view = LayoutInflater.from(context).inflate(R.layout.lesson_locked_dialog, null)
                    val unlockView: LessonUnlockView = view as LessonUnlockView
                    val dialog = AlertDialog.Builder(context!!, R.style.Puppr_Dialog_Alert)
                            .setTitle(R.string.unlock_lesson_pack)
                            .setNegativeButton(R.string.cancel,null)
                            .setView(unlockView)
                            .create()!!

                    // show() must come before the lookups below, since an AlertDialog creates its
                    // title and button views only when first shown. Before that, getButton returns
                    // null.
                    dialog.show()
                    // The purchase callback and the dismiss action both close this dialog. The
                    // dismiss action also hands off to MainActivity.onUnlockRequested.
                    unlockView.bind(lessonPack!!, null, UnlockPurchaseCallback(dialog, this),  null, UnlockDialogDismissAction(dialog, this))
                    val header = dialog.findViewById<TextView>(R.id.alertTitle)
                    val fontType = Typeface.createFromAsset(getActivity()?.getAssets(),"fonts/Trenda/Trenda-Semibold.otf")
                    header?.setTypeface(fontType)

                    val cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    cancelButton.setTypeface(fontType)

                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.lesson_list, container, false)
        bindLessonListView(view)
        loadLessonPack()
        refreshTitleAndUnlock()
        return view
    }

    override fun onStart() {
        super.onStart()
        refreshTitleAndUnlock()
        // UpdatePacksEvent is delivered only between this registration and the unregister in
        // onStop.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        if (activity != null) {
            (activity as MainActivity).hideMenuItem(R.id.buy)
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * This method lets us know when the fragment is selected in the view pager
     * @param isVisibleToUser indicates whether it's selected
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (activity != null) {
                refreshTitleAndUnlock()
                this.lessonListView?.recyclerView?.adapter?.notifyDataSetChanged()
            }
        } else {
            // Removes the buy item when the pager moves away, so it does not show over another
            // page.
            if (activity != null) {
                (getActivity() as MainActivity?)?.hideMenuItem(R.id.buy)
            }
        }
    }

    companion object {
        /**
         * LessonFragment also reads its pack from this key.
         */
        val LESSON_PACK_ID = ".lessonPackId"
    }
}
