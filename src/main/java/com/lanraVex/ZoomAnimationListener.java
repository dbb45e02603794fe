/*
 * Receives each zoom step's scale and point, then the zoom's end.
 */
package com.lanraVex;

/*
ClassName:ZoomAnimationListener

PackageName:com.lanraVex

Description:接口 放大缩小动画监听

*/
public interface ZoomAnimationListener {

    void onZoom(float scale, float x, float y);
    void onComplete();
}
