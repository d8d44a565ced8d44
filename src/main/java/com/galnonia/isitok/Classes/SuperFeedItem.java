package com.galnonia.isitok.Classes;

/**
 * Feed item'ları için ortak super item classı.
 */
public class SuperFeedItem {
}
