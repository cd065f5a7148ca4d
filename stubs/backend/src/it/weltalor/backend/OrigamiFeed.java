package it.weltalor.backend;

/** Backend replacement, part: to be written. */
class OrigamiFeed {
	static void register(Backend b) {
	}
}
