/*
 * Builds a collapsible section: a vertical LinearLayout whose inflated header row, with an arrow
 * and a title, toggles a single content group between shown and gone. The content group is
 * supplied later through setContentView and starts hidden, so until it is set, the header click
 * and expand leave the layout unchanged. Expanding also reveals the thumbnails of StepView
 * children that use video and starts one of them playing.
 */
package com.zenmelin.puppr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.flow.screens.StepView;

public class PhaseView extends LinearLayout {

    /**
     * contentView stays null until setContentView runs; onClick, expand and collapse check it for
     * null before touching it.
     */
    private View header;
    private ImageView indicator;
    private TextView title;
    private ViewGroup contentView;

    public PhaseView(Context context) {
        super(context);
        init(context);
    }

    public PhaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PhaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the header root's own layout_ attributes are dropped and
        // addView gives it the LinearLayout defaults.
        header = inflater.inflate(R.layout.phase_header, null);
        indicator = header.findViewById(R.id.arrow);
        title = header.findViewById(R.id.title);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentView != null) {
                    // The current visibility decides the direction, so a group set to INVISIBLE
                    // from outside counts as closed, and a click expands it.
                    if (contentView.getVisibility() == VISIBLE) {
                        collapse();
                    }
                    else {
                        expand();
                    }
                }
            }
        });
        addView(header);
    }

    public void setTitle(CharSequence titleText) {
        title.setText(titleText);
    }

    public void expand() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            indicator.setImageResource(R.drawable.ic_arrow_drop_up);
            // Calling expand while already open calls playVideo on the first video step again.
            boolean firstVideoStarted = false;
            for (int i = 0; i < contentView.getChildCount(); i++) {
                View childView = contentView.getChildAt(i);
                if (childView instanceof StepView) {
                    StepView stepView = (StepView) childView;
                    if (stepView.step.getUseVideo()) {
                        // The thumbnail of every video step is shown, whether or not it plays;
                        // children that are not StepView are skipped.
                        stepView.getThumbView().setVisibility(VISIBLE);
                        // Only the first video step starts playing automatically
                        if (!firstVideoStarted) {
                            firstVideoStarted = true;
                            stepView.playVideo();
                        }
                    }
                }
            }
        }
    }

    public void collapse() {
        // Hides the group only when it is attached to a parent; the arrow switches to the down
        // icon even when nothing was hidden.
        if (contentView != null && contentView.getParent() != null) {
            contentView.setVisibility(View.GONE);
        }
        indicator.setImageResource(R.drawable.ic_arrow_drop_down);
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    /**
     * Appends the group below the header and hides it at once, so a new section opens collapsed.
     * The group must not already have a parent, since addView rejects such a child. Each call adds
     * another child, and a previous group stays in the layout but no longer responds to the
     * header.
     */
    public void setContentView(ViewGroup contentView) {
        this.contentView = contentView;
        addView(contentView);
        contentView.setVisibility(GONE);
    }
}
