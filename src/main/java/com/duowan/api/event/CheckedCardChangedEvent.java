/*
 * Empty marker type; its instances carry no data beyond their type.
 */
package com.duowan.api.event;

public class CheckedCardChangedEvent {

}
