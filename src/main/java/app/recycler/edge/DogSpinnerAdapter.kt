/*
 * Backs a dog picker spinner. Each `DogItem` wraps a `Puppr`, and a null `Puppr` or key marks the
 * add row. The collapsed view shows only the name. Drop-down rows add a round photo and a tick on
 * the dog whose key matches `AppState.currentPuppr`. A photo's download URL is resolved from
 * Firebase Storage once, stored in `AppState.cache` under the dog's key, and loaded through Glide
 * with a circle crop. Rows bound later read the cached URL instead.
 */
package app.recycler.edge

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zenmelin.dogtrainer.R
import com.zenmelin.puppr.data.Puppr
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.scopely.fontain.views.FontTextView
import app.helpers.ViewUtils
import app.helpers.applyCapsTransformation
import app.state.AppState
import com.scopely.fontain.transformationmethods.CapsTransformationMethod

class DogSpinnerAdapter(
    context: Context,
    resource: Int,
    objects: MutableList<DogItem>
) : ArrayAdapter<DogSpinnerAdapter.DogItem>(context, resource, objects) {

    /**
     * A null puppy leaves every field null, which `buildDropDownView` treats as the add row. A
     * null or blank name falls back to "Your Dog".
     */
    class DogItem(puppy: Puppr?) {
        val key: String?
        val storageReference: StorageReference?
        val name: String?

        init {
            if (puppy == null) {
                key = null
                name = null
                storageReference = null
            } else {
                key = puppy.key
                storageReference = ViewUtils.getPhotoStorageReference(puppy)
                name = if (puppy.name.isNullOrBlank()) {
                    "Your Dog"
                } else puppy.name
            }
        }
    }

    /**
     * Runs when the download URL request completes. On success it caches the URL string so later
     * binds skip the request, then loads the URL, or the placeholder if there is no result.
     * Exceptions, such as reading `result` from a failed task, are logged under the tag rather
     * than thrown.
     */
    private fun loadDogImage(
        item: DogItem?,
        adapter: ArrayAdapter<DogItem>?,
        view: ImageView,
        task: Task<Uri>
    ) {
        try {
            if (task.result != null) {
                AppState.cache[item?.key!!] = task.result.toString()
            }
            val request = Glide.with(context)
                .run {
                    if (task.result == null) load(R.drawable.dog_head_placeholder) else load(task.result)
                }
            request.apply(RequestOptions().transform(CircleCrop()))
                .into(view)
        } catch (e: Exception) {
            e.message?.let { Log.d("FIREBASE_STORAGE_DEBUG", it) }
        }
    }

    private fun buildDropDownView(position: Int, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.toolbar_dropdown_item, parent, false)
        val icon = view.findViewById<ImageView>(R.id.dog_picture)
        val textName = view.findViewById<FontTextView>(R.id.dog_name)
        val tick = view.findViewById<View>(R.id.tick)
        val underline = view.findViewById<View>(R.id.underline)
        val item = getItem(position)
        textName.setTextColor(ContextCompat.getColor(parent.context, R.color.black))
        // The add row has no icon or tick. Its label asks a guest to sign up first.
        if (item == null || item.key == null) {
            icon.visibility = View.GONE
            // Word-capitalised add text is used while auth is not ready or the user is not
            // anonymous. Anonymous users get the sentence-case sign-up text instead.
            textName.text = "+ ${
                if (!AppState.isAuthReady() || !AppState.auth.isAnonymous()) {
                    context.getString(R.string.add_puppr).applyCapsTransformation(CapsTransformationMethod.WORD)
                } else {
                    context.getString(R.string.add_puppr_signup).applyCapsTransformation(CapsTransformationMethod.SENTENCE)
                }
            }"
            tick.visibility = View.GONE
        } else {
            textName.text = item.name
            // `INVISIBLE` rather than `GONE` keeps the tick's space, so names align across rows.
            tick.visibility =
                if (item.key.equals(AppState.currentPuppr?.key))
                    View.VISIBLE
                else View.INVISIBLE
            icon.visibility = View.VISIBLE
            if (item.storageReference == null) {
                Glide.with(context)
                    .load(R.drawable.dog_head_placeholder)
                    .apply(RequestOptions().transform(CircleCrop()))
                    .into(icon)
            } else {
                // On a cache miss the URL is fetched asynchronously, and the listener fills this
                // row's icon when the task finishes.
                if (!AppState.cache.containsKey(item.key)) {
                    item.storageReference.downloadUrl?.addOnCompleteListener { task ->
                        loadDogImage(item, this, icon, task)
                    }
                } else {
                    Glide.with(context)
                        .run {
                            // A key cached with a null value shows the placeholder.
                            if (AppState.cache[item.key] == null) load(R.drawable.dog_head_placeholder)
                            else load(AppState.cache[item.key])
                        }
                        .apply(RequestOptions().transform(CircleCrop()))
                        .into(icon)
                }
            }
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return buildDropDownView(position, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The collapsed spinner shows only the name. For the add row the name is null, so the text
        // is empty.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.toolbar_item, parent, false)
        view.findViewById<FontTextView>(R.id.dog_name).text = getItem(position)?.name
        return view
    }
}
