package ru.telnemex.followers.auth;

public class Constants {
    //Client id and secret of YOUR APPLICATION, registered with Instagram, and the redirect uri
    //given there. The sign-in page sends its code to that uri.
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    
    /**
     * Must equal the redirect uri registered with Instagram. ActivityLogin catches every page
     * whose url starts with it.
     */
    public static final String REDIRECT_URI = "http://followers.example/oauth";
}
