/*
 * A feature registered as Xinge that overrides only getName and takes the rest from Feature.
 */
package com.zalnero.copra.features;

import com.zalnero.copra.Feature;

public class Xinge extends Feature {

    @Override
    public String getName() { return "Xinge"; }

}
