/*
 * Declares a class with no fields or methods of its own.
 */
package com.belvavik.modle;

public class StoreInfo {

}
