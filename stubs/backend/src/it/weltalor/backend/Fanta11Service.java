package it.weltalor.backend;

/** Backend replacement, part: to be written. */
class Fanta11Service {
	static void register(Backend b) {
	}
}
