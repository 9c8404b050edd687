/** Stand-in for the picker's image loader type; empty: the system picker used here never calls it. */
package com.zhihu.matisse.engine;

public interface ImageEngine {}
