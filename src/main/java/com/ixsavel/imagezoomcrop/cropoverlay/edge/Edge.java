package com.ixsavel.imagezoomcrop.cropoverlay.edge;

/**
 * The four sides of the crop frame.
 */
public enum Edge {
	LEFT,
	TOP,
	RIGHT,
	BOTTOM
}
