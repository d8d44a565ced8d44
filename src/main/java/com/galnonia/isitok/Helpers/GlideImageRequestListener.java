/*
 * An empty class with no fields, methods or behaviour.
 */
package com.galnonia.isitok.Helpers;

public class GlideImageRequestListener {}
