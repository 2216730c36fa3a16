/*
 * Marker event with no fields, so its type alone is the message.
 */
package com.weldania.fi.events;

public class LoginWithFacebookAccountEvent {

}
