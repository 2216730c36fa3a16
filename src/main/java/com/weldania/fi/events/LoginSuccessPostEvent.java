package com.weldania.fi.events;

/**
 * Fired after successful login.
 * 
 */
public class LoginSuccessPostEvent {

}
