/*
 * Callback that receives a dialog's request code and its result.
 */
package ru.telnemex.followers.dialogues;

public interface OnDialogListener {
    
    void onDialogResult(int request_code, DialogResult result);
}
