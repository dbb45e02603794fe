package com.utils;

/*
ClassName:NumberUtil

PackageName:com.utils

Description:方便计算的功能类

*/
public class NumberUtil {
}
