package it.weltalor.backend;

/** Backend replacement, part: to be written. */
class PushFeed {
	static void register(Backend b) {
	}
}
