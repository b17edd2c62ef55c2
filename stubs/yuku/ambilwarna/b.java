package yuku.ambilwarna;

/** Stand-in for the colour picker library: told the colour picked with OK. */
public interface b {
    void a(int color);
}
