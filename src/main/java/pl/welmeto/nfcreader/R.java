package pl.welmeto.nfcreader;

public final class R {
    private R() {}
}
