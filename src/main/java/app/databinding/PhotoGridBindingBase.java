/*
 * Declares four image views and a caption text view of a photo-grid layout as public final fields,
 * each assigned once from the constructor arguments.
 */
package app.databinding;

import androidx.databinding.ViewDataBinding;

public abstract class PhotoGridBindingBase extends ViewDataBinding {
    // views for binding
    public final android.widget.ImageView firstImage;
    public final android.widget.ImageView secondImage;
    public final android.widget.ImageView thirdImage;
    public final android.widget.ImageView fourthImage;
    public final com.zenmelin.puppr.views.PupprTextView caption;

    /**
     * The root view and local field count go to ViewDataBinding; the five views are stored in the
     * order given and cannot be replaced afterward.
     */
    protected PhotoGridBindingBase(Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageView firstImage
        , android.widget.ImageView secondImage
        , android.widget.ImageView thirdImage
        , android.widget.ImageView fourthImage
        , com.zenmelin.puppr.views.PupprTextView caption
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
        this.caption = caption;
    }
}
