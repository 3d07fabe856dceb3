/*
 * A compound view that inflates its own layout and wires a text field and three buttons. Typing
 * toggles the send button through the TextWatcher callbacks. Clicks go to the matching listener,
 * and a send clears the field only when the input listener returns true. Each listener is
 * optional, and a click on a button with no listener does nothing.
 */
package com.ralvario.modulechat.messages;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvario.modulechat.R;

/**
 * Chat input: text field, send button, attachment (image) and emoji buttons.
 */
public class MessageInput extends LinearLayout implements View.OnClickListener, TextWatcher {

    private EditText messageInput;
    private View messageSendButton;
    private View attachmentButton;
    private View emojiButton;

    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;
    private EmojiListener emojiListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.chat_view_message_input, this);
        messageInput = findViewById(R.id.chat_input_text);
        messageSendButton = findViewById(R.id.chat_input_send);
        attachmentButton = findViewById(R.id.chat_input_attachment);
        emojiButton = findViewById(R.id.chat_input_emoji);
        // The view handles all three buttons itself and tells them apart in onClick by identity.
        messageSendButton.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        messageInput.addTextChangedListener(this);
        // Send starts disabled because the field is empty until the first text change.
        messageSendButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (view == messageSendButton) {
            if (inputListener != null && inputListener.onSubmit(messageInput.getText())) {
                // Clearing the field fires onTextChanged with an empty text, which disables send
                // again.
                messageInput.setText("");
            }
        } else if (view == attachmentButton) {
            if (attachmentsListener != null) {
                attachmentsListener.onAddAttachments();
            }
        } else if (view == emojiButton) {
            if (emojiListener != null) {
                emojiListener.onAddEmoji();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text enables send, whitespace included: three spaces have length 3.
        messageSendButton.setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * These getters expose the inner views so that callers can restyle or hide them.
     */
    public EditText getInputEditText() {
        return messageInput;
    }

    public View getButton() {
        return messageSendButton;
    }

    public View getAttachmentButton() {
        return attachmentButton;
    }

    public View getEmojiButton() {
        return emojiButton;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    /**
     * Returning false leaves the typed text and the send button as they are.
     */
    public interface InputListener {
        /**
         * @return true to clear the input
         */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }

    public interface EmojiListener {
        void onAddEmoji();
    }
}
