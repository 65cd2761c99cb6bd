package com.valsario.Classes;

/**
 * Built once after a successful driver login (LoginActivity); the login keeps nothing in it.
 */
public class ListHolder {
}
