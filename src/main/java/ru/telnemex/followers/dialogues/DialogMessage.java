/*
 * Shows a message dialog with an optional header and up to two buttons, then reports the outcome
 * through OnDialogListener. A caller builds it with the two-argument constructor, chains the
 * fluent setters and calls show. Every setter must run before onCreateView, because that is where
 * the texts and flags are applied to the inflated layout. The texts, flags and request code are
 * written to the saved-state bundle and read back in onCreate, so a recreated instance keeps its
 * content. The listener is not saved, so it stays null until setListener is called again.
 */
package ru.telnemex.followers.dialogues;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.telnemex.followers.R;
import ru.telnemex.followers.parts.utils.Utils;

public class DialogMessage extends DialogFragment implements View.OnClickListener {
    
    /**
     * Passed back in every listener call so one listener can tell several dialogs apart; it stays
     * 0 unless the constructor sets it or it is restored from state.
     */
    protected int request_code = 0;
    protected OnDialogListener listener;
    
    private View root;
    private TextView tvHeader;
    private TextView tvMessage;
    private Button btnNegative;
    private Button btnPositive;

    private String text_message;
    private String text_negative;
    private String text_positive;
    private String text_header;
    private boolean use_negative;
    private boolean use_positive;
    
    /**
     * The framework uses this empty constructor when it recreates the fragment, and the fields
     * then come only from the saved bundle in onCreate. A new instance built this way with no
     * bundle has null texts and both button flags false.
     */
    public DialogMessage() {
    
    }
    
    /**
     * Defaults to a single positive button and no header, and both button labels start empty.
     */
    @SuppressLint("ValidFragment")
    public DialogMessage(String message, int request_code) {
        this.text_header = "";
        this.text_message = message;
        this.text_negative = "";
        this.text_positive = "";
        this.use_negative = false;
        this.use_positive = true;
        this.request_code = request_code;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has a bundle; a new one keeps the values set by the
        // constructor and the setters.
        if (savedInstanceState != null) {
            request_code = savedInstanceState.getInt("request_code");
            text_header = savedInstanceState.getString("text_header");
            text_message = savedInstanceState.getString("text_message");
            text_negative = savedInstanceState.getString("text_negative");
            text_positive = savedInstanceState.getString("text_positive");
            use_negative = savedInstanceState.getBoolean("use_negative");
            use_positive = savedInstanceState.getBoolean("use_positive");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("request_code", request_code);
        outState.putString("text_header", text_header);
        outState.putString("text_message", text_message);
        outState.putString("text_negative", text_negative);
        outState.putString("text_positive", text_positive);
        outState.putBoolean("use_negative", use_negative);
        outState.putBoolean("use_positive", use_positive);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        return dialog;
    }
    
    /**
     * Генерация View.
     * @param inflater - Генератор Views
     */
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        root = inflater.inflate(R.layout.dialog_message, container, false);
        
        //инициализация представлений
        tvHeader = (TextView)root.findViewById(R.id.tvHeader);
        tvMessage = (TextView)root.findViewById(R.id.tvMessage);
        btnNegative = (Button)root.findViewById(R.id.btnNegative);
        btnPositive = (Button)root.findViewById(R.id.btnPositive);
        View vDividerHeader = root.findViewById(R.id.vHeaderDivider);
        View vDividerButtonsVertical = root.findViewById(R.id.vLineVertical);
        View vDividerButtonsHorizontal = root.findViewById(R.id.vLineHorizontal);
        
        // A hidden button gets no click listener, and only a shown button routes to onClick.
        if(!use_negative){
            btnNegative.setVisibility(View.GONE);
        }else{
            btnNegative.setOnClickListener(this);
        }
        
        if(!use_positive){
            btnPositive.setVisibility(View.GONE);
        }else{
            btnPositive.setOnClickListener(this);
        }
        
        // The vertical line separates two buttons, so it shows only when both are used; the
        // horizontal line above the buttons is hidden only when neither is. For example,
        // positive-only hides the vertical line and keeps the horizontal one.
        if( !(use_negative && use_positive) ){
            vDividerButtonsVertical.setVisibility(View.GONE);
        }
        
        if( !(use_negative || use_positive) ){
            vDividerButtonsHorizontal.setVisibility(View.GONE);
        }
        
        // A label or message is set only when its text is non-empty; otherwise the layout's own
        // text stays.
        if(!Utils.isEmptyString(text_negative)){
            btnNegative.setText(text_negative);
        }
        
        if(!Utils.isEmptyString(text_positive)){
            btnPositive.setText(text_positive);
        }
        
        if(!Utils.isEmptyString(text_message)){
            tvMessage.setText(text_message);
        }
        
        // Without a header text, both the title and its divider are removed from the layout.
        if(!Utils.isEmptyString(text_header)){
            tvHeader.setText(text_header);
        }else{
            tvHeader.setVisibility(View.GONE);
            vDividerHeader.setVisibility(View.GONE);
        }
        
        return root;
    }
   
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog reports CANCEL with the same request code the buttons use.
        Utils.executeOnDialogListener(listener,
                request_code, DialogResult.CANCEL);
    }
 
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    /**
     * Every message dialog is added under the same tag, "MessageBox", in the given
     * FragmentManager.
     */
    public void show(FragmentManager manager) {
        //показываем диалог с постоянным тэгом
        super.show(manager, "MessageBox");
    }
    
    @Override
    public void onClick(View v) {
        // Each button reports its result before the dialog closes; a click from any other view id
        // only dismisses.
        switch(v.getId()){
        case R.id.btnNegative:
            Utils.executeOnDialogListener(listener,
                    request_code, DialogResult.NEGATIVE);
            break;
        case R.id.btnPositive:
            Utils.executeOnDialogListener(listener,
                    request_code, DialogResult.POSITIVE);
            break;
        }
        dismiss();
    }
    
    /**
     * The fluent setters return this for chaining and only change fields. They take effect the
     * next time onCreateView runs, so a call made after the view is built does not update it.
     */
    public DialogMessage useNegativeButton(boolean use){
        this.use_negative = use;
        return this;
    }
    
    public DialogMessage usePositiveButton(boolean use){
        this.use_positive = use;
        return this;
    }
    
    public DialogMessage setTextNegativeButton(String text){
        this.text_negative = text;
        return this;
    }
    
    public DialogMessage setTextPositiveButton(String text){
        this.text_positive = text;
        return this;
    }
    
    public DialogMessage setTextHeader(String text){
        this.text_header = text;
        return this;
    }
    
    /**
     * <b>null отписка от диалога</b>
     * @param listener
     */
    public DialogMessage setListener(OnDialogListener listener){
        this.listener = listener;
        return this;
    }
    
    /**
     * Delegates to DialogFragment.setCancelable; when false, back no longer cancels the dialog, so
     * onCancel and CANCEL are not reported.
     */
    public DialogMessage setCancelableDialog(boolean cancelable){
        super.setCancelable(cancelable);
        return this;
    }
    
}
