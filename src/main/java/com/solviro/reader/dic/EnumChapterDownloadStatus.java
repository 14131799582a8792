package com.solviro.reader.dic;

/**
 * 章节下载广播的状态（随 intent 以 Serializable 传递）
 */
public enum EnumChapterDownloadStatus {
	STATE_STARTED, STATE_PROGRESS_CHANGED, STATE_COMPLETE
}
