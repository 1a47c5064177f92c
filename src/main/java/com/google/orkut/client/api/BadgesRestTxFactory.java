package com.google.orkut.client.api;

/**
 * Factory for badge requests. The badges URL is built by its caller, with the public
 * {@link GetBadgesRestTx} constructor.
 */
public final class BadgesRestTxFactory {
}
