/*
 * Model of one conversation row: its id, display name and latest message.
 */
package com.ralvario.modulechat.commons.models;

/**
 * Interface for dialog model.
 */
public interface IDialog<MESSAGE extends IMessage> {

    String getId();

    String getDialogName();

    MESSAGE getLastMessage();
}
