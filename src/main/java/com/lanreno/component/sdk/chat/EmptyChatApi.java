/*
 * Null-object default that ComponentManager returns until a chat module registers; both the
 * authority and the clear request are ignored.
 */
package com.lanreno.component.sdk.chat;

import android.content.Context;

/**
 * Default ChatApi: does nothing.
 */
public class EmptyChatApi implements ChatApi {

    @Override
    public void configFileProviderAuthorities(String authorities) {
    }

    @Override
    public void clear(Context context, String name, String studentNo) {
    }
}
