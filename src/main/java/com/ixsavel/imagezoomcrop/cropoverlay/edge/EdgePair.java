/*
 * Groups a primary and a secondary Edge in two public, reassignable fields.
 */
package com.ixsavel.imagezoomcrop.cropoverlay.edge;

public class EdgePair {
	public Edge primary;
	public Edge secondary;

	public EdgePair(Edge primary, Edge secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}
}
