package com.zennolor.ponyclub.model;

/**
 * define a base implementation of model, when extends this,
 * it won't be proguard
 */
public interface UnProguardAble {
}
