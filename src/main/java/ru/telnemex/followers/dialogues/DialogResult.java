package ru.telnemex.followers.dialogues;

/**
 * CANCEL comes from onCancel. NEGATIVE and POSITIVE come from the button clicks.
 */
public enum DialogResult {
    
    /**Диалог отменен, либо случился BACK*/
    CANCEL,
    /**Нажата кнопка "нет"*/
    NEGATIVE,
    /**Нажата кнопка "да"*/
    POSITIVE
}
