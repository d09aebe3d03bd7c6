/*
 * Result for sentence reading, with its category fixed by the constructor.
 */
package com.velrinex.teacher.fromstudent.iflytek.bean;

import com.velrinex.teacher.fromstudent.ResultFormatUtil;

public class ReadSentenceResult extends Result {

	public ReadSentenceResult() {
		super();

		category = "read_sentence";
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The Chinese layout includes the reading duration. Any other language omits it and, when
		// the reading was rejected, puts a notice with except_info first. Details are formatted
		// per language by ResultFormatUtil.
		if ("cn".equals(language)) {
			sb.append("[总体结果]\n").append("评测内容：" + content + "\n")
					.append("朗读时长：" + time_len + "\n")
					.append("总分：" + total_score + "\n\n").append("[朗读详情]")
					.append(ResultFormatUtil.formatDetails_CN(sentences));
		} else {
			
			//乱读
			if(is_rejected){
				sb.append("检测到乱读，").append("except_info:"+except_info+"\n\n");
			}
			
			sb.append("[总体结果]\n").append("评测内容：" + content + "\n")
					.append("总分：" + total_score + "\n\n").append("[朗读详情]")
					.append(ResultFormatUtil.formatDetails_EN(sentences));
		}
		return sb.toString();
	}

}
