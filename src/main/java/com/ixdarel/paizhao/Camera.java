/*
 * An empty public class that declares no fields or methods.
 */
package com.ixdarel.paizhao;

public class Camera {
}
