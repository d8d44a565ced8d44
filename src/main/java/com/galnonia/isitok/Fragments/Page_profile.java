/*
 * Three profile page kinds: post, commented and collection.
 */
package com.galnonia.isitok.Fragments;

enum Page_profile
{
    post,
    commented,
    collection,
}
