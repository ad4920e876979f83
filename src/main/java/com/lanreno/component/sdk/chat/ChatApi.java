/*
 * Declares two chat hooks: configuring a FileProvider authority string, and clearing stored data
 * for one student.
 */
package com.lanreno.component.sdk.chat;

import android.content.Context;

/**
 * The classroom chat API.
 */
public interface ChatApi {

    void configFileProviderAuthorities(String authorities);

    /** Clears the chat data kept for this student. */
    void clear(Context context, String name, String studentNo);
}
