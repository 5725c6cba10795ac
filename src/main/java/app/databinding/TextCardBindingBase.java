/*
 * Abstract base exposing a text card's views: an image and four text views named anchor,
 * description, subtitle and second subtitle. Each is final and set once from the views a subclass
 * maps out of its layout.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.views.PupprTextView;

public abstract class TextCardBindingBase extends ViewDataBinding  {

    // views
    public final PupprTextView anchorText;
    public final PupprTextView descriptionText;
    public final ImageView image;
    public final PupprTextView subtitleText;
    public final PupprTextView subtitle2Text;

    protected TextCardBindingBase(Object bindingComponent, View root, int localFieldCount
        , PupprTextView anchorText
        , PupprTextView descriptionText
        , ImageView image
        , PupprTextView subtitleText
        , PupprTextView subtitle2Text
    ) {
        // Subclasses must pass the views in this order: anchor, description, image, subtitle,
        // subtitle2.
        super(bindingComponent, root, localFieldCount);
        this.anchorText = anchorText;
        this.descriptionText = descriptionText;
        this.image = image;
        this.subtitleText = subtitleText;
        this.subtitle2Text = subtitle2Text;
    }

}
