package com.lanraVex;

/*
ClassName:GestureImageViewListener

PackageName:com.lanraVex

Description:接口 手势动画监听事件

*/
public interface GestureImageViewListener {
	/*
	 * 参数1.X坐标
	 * 参数2.Y坐标
	 * */
    void onPosition(float x, float y);//位置改变
    void onTouch(float x,float y);//点击
    void onScale(float scale);//缩放
}
