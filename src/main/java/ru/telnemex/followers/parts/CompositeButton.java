/*
 * A compound view that inflates a title, a value and a total text into itself and reports clicks
 * on its inner root as clicks on the whole control.
 */
package ru.telnemex.followers.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.telnemex.followers.R;

public class CompositeButton extends RelativeLayout {
    private RelativeLayout rlRoot;
    private TextView tvTitle;
    private TextView tvValue;
    private TextView tvValueTotal;

    public CompositeButton(Context context) {
        super(context);
        init();
    }

    public CompositeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompositeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist before any setter runs; inflating
     * with this as root attaches the layout as this view's child.
     */
    protected void init() {
        //layout
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.composite_button, this);
        //link
        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvValue = (TextView) findViewById(R.id.tvValue);
        tvValueTotal = (TextView) findViewById(R.id.tvValueTotal);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    public void setTitle(int res_id) {
        tvTitle.setText(res_id);
    }

    public void setValue(String text) {
        tvValue.setText(text);
    }

    public void setValueTotal(String text) {
        tvValueTotal.setText(text);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        rlRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(CompositeButton.this);
                }
            }
        });
    }
}
