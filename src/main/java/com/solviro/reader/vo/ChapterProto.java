package com.solviro.reader.vo;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalogue: volumes holding chapters, stored in the BookContent table as protobuf bytes
 * of
 * <pre>
 * message ChapterProto { repeated Volume volume = 1; }
 * message Volume { int32 volumeId = 1; string title = 2; repeated Chapter chapter = 3; }
 * message Chapter { int32 chapterId = 1; string name = 2; bool free = 3; int32 price = 4;
 *                   string extName = 5; int32 type = 6; int32 hongBao = 7; string showTime = 8; }
 * </pre>
 * The objects are their own builders: newBuilder() gives an empty, changeable object, build()
 * returns it, and the lists are live. The selected, bought and downloaded flags are screen state
 * of the download list and are not stored.
 */
public class ChapterProto {

	private List<Volume> volume = new ArrayList<Volume>();

	public static ChapterProto newBuilder() {
		return new ChapterProto();
	}

	public ChapterProto build() {
		return this;
	}

	public ChapterProto addVolume(Volume v) {
		volume.add(v);
		return this;
	}

	public List<Volume> getVolumeList() {
		return volume;
	}

	public int getVolumeCount() {
		return volume.size();
	}

	public Volume getVolume(int index) {
		return volume.get(index);
	}

	/**
	 * A text form of the volumes, empty for an empty catalogue (like protobuf's text format).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Volume v : volume) {
			sb.append("volume { volumeId: ").append(v.volumeId).append(" title: \"").append(v.title)
					.append("\" chapters: ").append(v.chapter.size()).append(" }\n");
		}
		return sb.toString();
	}

	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CodedOutputStream out = CodedOutputStream.newInstance(bytes);
			for (Volume v : volume) {
				out.writeByteArray(1, v.toByteArray());
			}
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * null when the bytes are null or not a catalogue.
	 */
	public static ChapterProto parseFrom(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			ChapterProto proto = new ChapterProto();
			CodedInputStream in = CodedInputStream.newInstance(data);
			for (int tag; (tag = in.readTag()) != 0; ) {
				if (WireFormat.getTagFieldNumber(tag) == 1) {
					proto.volume.add(Volume.parseFrom(in.readByteArray()));
				} else {
					in.skipField(tag);
				}
			}
			return proto;
		} catch (IOException e) {
			return null;
		}
	}

	public static class Volume {
		private int volumeId;
		private String title = "";
		private List<Chapter> chapter = new ArrayList<Chapter>();
		private boolean selected;

		public static Volume newBuilder() {
			return new Volume();
		}

		public Volume build() {
			return this;
		}

		public int getVolumeId() {
			return volumeId;
		}

		public Volume setVolumeId(int volumeId) {
			this.volumeId = volumeId;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public Volume setTitle(String title) {
			this.title = title;
			return this;
		}

		public Volume addChapter(Chapter c) {
			chapter.add(c);
			return this;
		}

		public List<Chapter> getChapterList() {
			return chapter;
		}

		public int getChapterCount() {
			return chapter.size();
		}

		public Chapter getChapter(int index) {
			return chapter.get(index);
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		private byte[] toByteArray() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CodedOutputStream out = CodedOutputStream.newInstance(bytes);
			if (volumeId != 0) out.writeInt32(1, volumeId);
			if (title != null && title.length() > 0) out.writeString(2, title);
			for (Chapter c : chapter) {
				out.writeByteArray(3, c.toByteArray());
			}
			out.flush();
			return bytes.toByteArray();
		}

		private static Volume parseFrom(byte[] data) throws IOException {
			Volume v = new Volume();
			CodedInputStream in = CodedInputStream.newInstance(data);
			for (int tag; (tag = in.readTag()) != 0; ) {
				switch (WireFormat.getTagFieldNumber(tag)) {
					case 1: v.volumeId = in.readInt32(); break;
					case 2: v.title = in.readString(); break;
					case 3: v.chapter.add(Chapter.parseFrom(in.readByteArray())); break;
					default: in.skipField(tag);
				}
			}
			return v;
		}
	}

	public static class Chapter {
		private int chapterId;
		private String name = "";
		private boolean free;
		private int price;
		private String extName = "";
		private int type;
		private int hongBao;
		private String showTime = "";
		private boolean selected;
		private boolean bought;
		private boolean downloaded;

		public static Chapter newBuilder() {
			return new Chapter();
		}

		public Chapter build() {
			return this;
		}

		public int getChapterId() {
			return chapterId;
		}

		public Chapter setChapterId(int chapterId) {
			this.chapterId = chapterId;
			return this;
		}

		public String getName() {
			return name;
		}

		public Chapter setName(String name) {
			this.name = name;
			return this;
		}

		public boolean getFree() {
			return free;
		}

		public boolean isFree() {
			return free;
		}

		public Chapter setFree(boolean free) {
			this.free = free;
			return this;
		}

		public int getPrice() {
			return price;
		}

		public Chapter setPrice(int price) {
			this.price = price;
			return this;
		}

		public String getExtName() {
			return extName;
		}

		public Chapter setExtName(String extName) {
			this.extName = extName;
			return this;
		}

		public int getType() {
			return type;
		}

		public Chapter setType(int type) {
			this.type = type;
			return this;
		}

		public int getHongBao() {
			return hongBao;
		}

		public Chapter setHongBao(int hongBao) {
			this.hongBao = hongBao;
			return this;
		}

		public String getShowTime() {
			return showTime;
		}

		public Chapter setShowTime(String showTime) {
			this.showTime = showTime;
			return this;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean isBought() {
			return bought;
		}

		public void setBought(boolean bought) {
			this.bought = bought;
		}

		public boolean isDownloaded() {
			return downloaded;
		}

		public void setDownloaded(boolean downloaded) {
			this.downloaded = downloaded;
		}

		private byte[] toByteArray() throws IOException {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			CodedOutputStream out = CodedOutputStream.newInstance(bytes);
			if (chapterId != 0) out.writeInt32(1, chapterId);
			if (name != null && name.length() > 0) out.writeString(2, name);
			if (free) out.writeBool(3, free);
			if (price != 0) out.writeInt32(4, price);
			if (extName != null && extName.length() > 0) out.writeString(5, extName);
			if (type != 0) out.writeInt32(6, type);
			if (hongBao != 0) out.writeInt32(7, hongBao);
			if (showTime != null && showTime.length() > 0) out.writeString(8, showTime);
			out.flush();
			return bytes.toByteArray();
		}

		private static Chapter parseFrom(byte[] data) throws IOException {
			Chapter c = new Chapter();
			CodedInputStream in = CodedInputStream.newInstance(data);
			for (int tag; (tag = in.readTag()) != 0; ) {
				switch (WireFormat.getTagFieldNumber(tag)) {
					case 1: c.chapterId = in.readInt32(); break;
					case 2: c.name = in.readString(); break;
					case 3: c.free = in.readBool(); break;
					case 4: c.price = in.readInt32(); break;
					case 5: c.extName = in.readString(); break;
					case 6: c.type = in.readInt32(); break;
					case 7: c.hongBao = in.readInt32(); break;
					case 8: c.showTime = in.readString(); break;
					default: in.skipField(tag);
				}
			}
			return c;
		}
	}
}
