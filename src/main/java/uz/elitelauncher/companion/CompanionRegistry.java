package uz.elitelauncher.companion;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.minecraft.core.ClientAsset;

/**
 * Knows which nearby players run EliteLauncher and which cape each one wears.
 * Lookups never touch the network from the render thread: unknown players are
 * queued and the ask happens from a background thread a moment later.
 */
public final class CompanionRegistry {
    /** How many players one request can ask about. */
    private static final int BATCH = 100;

    /** How long an answer is trusted. */
    private static final long TTL_MS = 5 * 60_000L;

    /** Failed lookups are retried after this, sooner than a real answer would be. */
    private static final long RETRY_MS = 60_000L;

    private final URI api;

    private final boolean fontGlyph;

    private final HttpClient http;

    private final CapeTextures capes;

    /** What the API reported about a player, and when. */
    public record Player(boolean launcher, CapeArt cape, long fetchedAt) {
    }

    /** A cape's image URL and animation timing. */
    public record CapeArt(String url, int frames, int frameMs) {
    }

    /** Plain players are kept too, so they are not asked again until their answer expires. */
    private final Map<UUID, Player> players = new ConcurrentHashMap<>();

    /**
     * Holds UUIDs that are queued or in flight, so each is queued at most once. A batch leaves
     * this set only after its answer or retry has been stored.
     */
    private final Set<UUID> pending = ConcurrentHashMap.newKeySet();

    private final Queue<UUID> queue = new ConcurrentLinkedQueue<>();

    CompanionRegistry(URI api, boolean fontGlyph) {
        this.api = api;
        this.fontGlyph = fontGlyph;
        this.http = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(5))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        this.capes = new CapeTextures(http, api);

        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "EliteLauncher Companion");
            thread.setDaemon(true);
            return thread;
        });
        // A single thread runs one pass 1 s after start, then 1.5 s after each pass ends. Requests
        // never overlap.
        scheduler.scheduleWithFixedDelay(this::flush, 1000, 1500, TimeUnit.MILLISECONDS);
    }

    public boolean fontGlyph() {
        return fontGlyph;
    }

    /** The remembered answer, scheduling a fresh ask as a side effect. Never blocks. */
    private Player lookup(UUID uuid) {
        if (uuid == null) {
            return null;
        }

        Player known = players.get(uuid);
        boolean stale = known == null
                || System.currentTimeMillis() - known.fetchedAt() > TTL_MS;
        // add is false while the UUID is already waiting, so calls made every frame do not queue
        // duplicates.
        if (stale && pending.add(uuid)) {
            queue.add(uuid);
        }
        // A stale answer is still returned and used until the fresh one is stored.
        return known;
    }

    public boolean usesLauncher(UUID uuid) {
        Player known = lookup(uuid);
        return known != null && known.launcher();
    }

    /** The current cape frame, once known and downloaded. */
    public ClientAsset.Texture capeFor(UUID uuid) {
        Player known = lookup(uuid);
        if (known == null || known.cape() == null) {
            return null;
        }
        return capes.current(known.cape());
    }

    private void flush() {
        List<UUID> batch = new ArrayList<>(BATCH);
        try {
            UUID next;
            // Takes at most BATCH ids per pass. The rest wait for later passes.
            while (batch.size() < BATCH && (next = queue.poll()) != null) {
                batch.add(next);
            }
            if (batch.isEmpty()) {
                return;
            }

            String ids = batch.stream().map(UUID::toString)
                    .collect(Collectors.joining(","));
            // UUID strings hold only hex digits and hyphens, so the joined list needs no escaping.
            HttpRequest request = HttpRequest.newBuilder(
                            api.resolve("v1/cosmetics/players?uuids=" + ids))
                    .timeout(Duration.ofSeconds(10))
                    .header("accept", "application/json")
                    .header("user-agent", "EliteLauncher-Companion/1.0")
                    .GET()
                    .build();

            HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                retryLater(batch);
                return;
            }

            long now = System.currentTimeMillis();
            Set<UUID> answered = new HashSet<>();
            // A malformed row throws, and the whole batch is backdated by retryLater. That
            // includes rows already stored.
            JsonArray rows = JsonParser.parseString(response.body()).getAsJsonArray();
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject();
                UUID uuid = UUID.fromString(row.get("uuid").getAsString());

                CapeArt cape = null;
                if (row.has("cape") && row.get("cape").isJsonObject()) {
                    JsonObject value = row.getAsJsonObject("cape");
                    // prepare downloads on this thread, so a slow image delays the next batch.
                    cape = new CapeArt(
                            value.get("url").getAsString(),
                            Math.max(1, value.get("frames").getAsInt()),
                            Math.max(20, value.get("frameMs").getAsInt()));
                    // Download ahead of drawing so the first frame is ready.
                    capes.prepare(cape);
                }

                players.put(uuid, new Player(row.get("launcher").getAsBoolean(), cape, now));
                answered.add(uuid);
            }

            // Answered negative too: being absent from the reply means plain, not unknown.
            for (UUID uuid : batch) {
                if (!answered.contains(uuid)) {
                    players.put(uuid, new Player(false, null, now));
                }
            }
        } catch (Throwable t) {
            EliteCompanion.LOG.debug("EliteLauncher Companion: player lookup failed", t);
            retryLater(batch);
        } finally {
            // This runs after answers or retries are stored. Once a UUID leaves pending, lookups
            // see its new entry.
            batch.forEach(pending::remove);
        }
    }

    /** Backdates the entry so it is asked again in a minute, without losing what is known about it. */
    private void retryLater(List<UUID> batch) {
        // Example: with a TTL of 5 min and a retry of 1 min, fetchedAt becomes now − 4 min, so the
        // entry turns stale 1 min from now. Unknown players read as plain until then.
        long soon = System.currentTimeMillis() - TTL_MS + RETRY_MS;
        for (UUID uuid : batch) {
            players.compute(uuid, (id, known) -> known == null
                    ? new Player(false, null, soon)
                    : new Player(known.launcher(), known.cape(), soon));
        }
    }
}
