/*
 * Holds the event class posted when a portfolio load completes.
 */
package sync

/**
 * Portfolio loading notices on the event bus: LoadedEvent tells the profile screens that a
 * portfolio has been fetched, so they redraw its medias.
 */
class PortfolioSync {
    class LoadedEvent
}
