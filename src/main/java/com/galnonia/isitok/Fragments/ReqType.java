/*
 * Kinds of request passed to RequestManager.MakeRequest. The fragments here only pass GET.
 */
package com.galnonia.isitok.Fragments;

public enum ReqType {
    POST,
    GET,
    IMAGE
}
