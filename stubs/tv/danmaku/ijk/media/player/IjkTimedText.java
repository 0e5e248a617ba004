package tv.danmaku.ijk.media.player;

/** Stand-in for the ijkplayer video player: a timed text (subtitle) cue; this stand-in reports none. */
public class IjkTimedText {
}
