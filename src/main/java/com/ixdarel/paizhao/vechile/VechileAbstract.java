package com.ixdarel.paizhao.vechile;

/**
 * Implemented by screens that react when the device orientation changes.
 */
public interface VechileAbstract {

	/**
	 * 横竖屏切换调用
	 * @param orientation 横竖屏切换的判断
	 */
	void OrientationChanged(int orientation);
}
