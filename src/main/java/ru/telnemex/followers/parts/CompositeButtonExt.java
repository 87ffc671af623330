/*
 * A two-text variant of the compound button: it inflates a title and a total from its own layout
 * and forwards clicks on the inner root to the listener.
 */
package ru.telnemex.followers.parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.telnemex.followers.R;

public class CompositeButtonExt extends RelativeLayout {
    private RelativeLayout rlRoot;
    private TextView tvTitle;
    private TextView tvTotal;

    public CompositeButtonExt(Context context) {
        super(context);
        init();
    }

    public CompositeButtonExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompositeButtonExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by each constructor so tvTitle and tvTotal are set before setTitle or setTotal can be
     * used.
     */
    protected void init() {
        //layout
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.composite_button_ext, this);
        //link
        rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    /**
     * Takes a string resource id, which TextView resolves itself.
     */
    public void setTitle(int res_id) {
        tvTitle.setText(res_id);
    }

    public void setTotal(String text) {
        tvTotal.setText(text);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        rlRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(CompositeButtonExt.this);
                }
            }
        });
    }
}
