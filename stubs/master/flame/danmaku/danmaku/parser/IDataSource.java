// Stand-in for DanmakuFlameMaster's IDataSource.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {

    T data();
}
