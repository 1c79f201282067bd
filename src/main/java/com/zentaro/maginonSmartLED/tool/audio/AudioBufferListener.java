package com.zentaro.maginonSmartLED.tool.audio;

/**
 * 接收麦克风数据的回调函数
 *  
 */
public interface AudioBufferListener {
	
	/**
	 *
	 * @param buffer byte[]
     */
	public void onDoBuffer(byte[] buffer);

}
