/*
 * Maps string keys to Image values with plain HashMap behaviour.
 */
package com.zenmebex.android.data.configuration;

import java.util.HashMap;

public class ImageMap extends HashMap<String, Image> {}
