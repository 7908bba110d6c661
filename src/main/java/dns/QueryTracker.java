/*
 * Per-resolution bookkeeping that DnsResolver calls before each outgoing query. recordQuery
 * remembers which questions went to each server address and counts queries. The same question to
 * the same address throws LoopDetected, and a count above the resolver's maxQueryCount throws
 * TooManySteps. decrement lowers the count after a failed attempt.
 */
package dns;

import message.DnsMessage;
import message.Question;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class QueryTracker {
    private final DnsResolver resolver;
    private final HashMap<InetAddress, Set<Question>> queriesByAddress = new HashMap<>();
    private int queryCount;

    QueryTracker(DnsResolver dnsResolver) {
        resolver = dnsResolver;
    }

    void decrement() {
        queryCount--;
    }

    void recordQuery(InetAddress address, DnsMessage query) throws ResolutionException.LoopDetected, ResolutionException.TooManySteps {
        Question question = query.getQuestion();
        if (!queriesByAddress.containsKey(address)) {
            queriesByAddress.put(address, new HashSet<Question>());
        } else if (queriesByAddress.get(address).contains(question)) {
            throw new ResolutionException.LoopDetected(address, question);
        }
        // A looping question throws before it is counted. With a limit of 128, the 129th counted
        // query throws and its question is not stored.
        queryCount++;
        if (queryCount > resolver.maxQueryCount) {
            throw new ResolutionException.TooManySteps();
        }
        queriesByAddress.get(address).add(question);
    }
}
