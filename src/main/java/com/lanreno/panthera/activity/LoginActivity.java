package com.lanreno.panthera.activity;

/**
 * The login form: the welcome screen, which shows its form when the app starts it.
 */
public class LoginActivity extends WelcomeActivity {
}
