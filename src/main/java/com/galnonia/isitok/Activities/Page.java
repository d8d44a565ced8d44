/*
 * Lists three page kinds: post, commented and collection.
 */
package com.galnonia.isitok.Activities;

enum Page {
    post, commented, collection
}
