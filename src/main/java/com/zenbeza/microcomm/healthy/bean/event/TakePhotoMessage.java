package com.zenbeza.microcomm.healthy.bean.event;

/**
 * 拍照提醒消息。
 * 生成此消息时，本身没携带任何有意义的数据。
 * 因此，这是个空的消息bean。
 */
public class TakePhotoMessage {
}
