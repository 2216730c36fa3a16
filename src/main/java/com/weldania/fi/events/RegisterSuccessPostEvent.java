package com.weldania.fi.events;

/**
 * Fired after successful register
 * 
 */
public class RegisterSuccessPostEvent {

}
