// Stand-in for ijkplayer's IjkLibLoader (tv.danmaku.ijk.media:ijkplayer-java): no native library is loaded.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
