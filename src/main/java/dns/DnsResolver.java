/*
 * Resolves DNS queries iteratively, walking down from cached or root name servers through
 * referrals instead of asking a server to recurse. performQuery creates one QueryTracker per
 * top-level query and hands it through queryRecursive, queryAddress and resolveAddresses, so every
 * nested lookup shares one query count and one loop check. queryAddress follows NS referrals using
 * glue addresses, or else resolves the name servers through resolveAddresses, which calls back
 * into queryRecursive.
 */
package dns;

import client.BaseDnsClient;
import client.DnsCache;
import message.DnsMessage;
import message.Question;
import names.DnsName;
import records.AddressData;
import records.Cname;
import records.Ipv4Data;
import records.Ipv6Data;
import records.Ns;
import records.Record;
import result.DnsQueryResult;
import servers.RootServers;
import util.MultipleIoException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

public abstract class DnsResolver extends BaseDnsClient {

    /**
     * Upper bound on the queries in one top-level resolution. QueryTracker.recordQuery checks it
     * on every query and throws TooManySteps once the count goes past it.
     */
    int maxQueryCount = 128;

    public DnsResolver(DnsCache cache) {
        super(cache);
    }

    /**
     * Sends one non-recursive query and follows referrals until an authoritative answer arrives.
     * recordQuery runs first, so a repeated server/question pair or a spent budget fails before
     * any traffic is sent. name is the zone the server was reached for.
     */
    private DnsQueryResult queryAddress(QueryTracker queryTracker, DnsMessage query, InetAddress nameServeAddress, DnsName name) throws IOException {
        queryTracker.recordQuery(nameServeAddress, query);
        DnsQueryResult response = query(query, nameServeAddress);
        DnsMessage responseMsg = response.message;
        // An authoritative reply ends the walk and is returned without being offered to the cache
        // here.
        if (responseMsg.authoritativeAnswer) {
            return response;
        }
        // A referral is offered to the cache together with its zone name before its NS records are
        // followed.
        DnsCache listener = cache;
        if (listener != null) {
            listener.offer(query, response, name);
        }
        // This list is pruned in place below. Non-NS records are dropped, and so are NS records
        // whose glue addresses all failed, so the second loop sees only NS records that had no
        // glue address.
        List answers = responseMsg.copyAuthority();
        List exceptions = new LinkedList();
        Iterator nsIterator = answers.iterator();
        while (nsIterator.hasNext()) {
            Record ns = ((Record) nsIterator.next()).ifPossibleAs(Ns.class);
            if (ns == null) {
                nsIterator.remove();
            } else {
                // Glue lookup: the server's addresses are taken from the same reply's additional
                // section, with no extra query.
                AddressResult addressResult = collectAddresses(responseMsg, ((Ns) ns.payload).target);
                Iterator<InetAddress> addressIterator = addressResult.addresses.iterator();
                while (addressIterator.hasNext()) {
                    InetAddress address = addressIterator.next();
                    try {
                        // The first server that answers ends the whole walk. The NS owner name is
                        // passed on as the zone for caching.
                        return queryAddress(queryTracker, query, address, ns.name);
                    } catch (IOException e) {
                        // Loop detection aborts the entire resolution, while any other error only
                        // moves on to the next address.
                        rethrowIfFatal(e);
                        BaseDnsClient.LOGGER.log(Level.FINER, "Exception while recursing", e);
                        // Lowers the tracker's count by one for the failed attempt and keeps the
                        // error for the final report.
                        queryTracker.decrement();
                        exceptions.add(e);
                        // The NS is removed only after its last glue address has failed, which
                        // keeps it out of the second loop.
                        if (!addressIterator.hasNext()) {
                            nsIterator.remove();
                        }
                    }
                }
            }
        }
        // Second pass: each remaining name server's address is found with a full lookup through
        // resolveAddresses, using the same tracker. Failures here, LoopDetected included, are
        // collected without rethrowIfFatal.
        nsIterator = answers.iterator();
        while (nsIterator.hasNext()) {
            Record nsRecord = (Record) nsIterator.next();
            Question question = query.getQuestion();
            DnsName target = ((Ns) nsRecord.payload).target;
            // Resolving the name server's own address would just repeat this query.
            if (question.name.equals(target) && (question.type == Record.Type.A || question.type == Record.Type.AAAA)) {
                continue;
            }
            AddressResult addressResult;
            try {
                addressResult = resolveAddresses(queryTracker, target);
            } catch (IOException e) {
                queryTracker.decrement();
                exceptions.add(e);
                addressResult = null;
            }
            // resolveAddresses never returns null, so null here only follows an exception recorded
            // just above.
            if (addressResult == null) {
                continue;
            }
            Iterator<InetAddress> addressIterator = addressResult.addresses.iterator();
            while (addressIterator.hasNext()) {
                InetAddress address = addressIterator.next();
                try {
                    return queryAddress(queryTracker, query, address, nsRecord.name);
                } catch (IOException e) {
                    queryTracker.decrement();
                    exceptions.add(e);
                }
            }
        }
        // If this call returns instead of throwing, NoGlueFound is thrown with the query, the last
        // referral and the zone.
        MultipleIoException.throwIfRequired(exceptions);
        throw new ResolutionException.NoGlueFound(query, response, name);
    }

    /**
     * Finds a name server's addresses by running full iterative A and/or AAAA lookups, as
     * ipVersionSetting enables, with the caller's tracker. A CNAME owned by name restarts the
     * lookup at the alias target and drops the addresses gathered so far. For example, a CNAME
     * among the A answers means the AAAA lookup runs only for the target.
     */
    private AddressResult resolveAddresses(QueryTracker queryTracker, DnsName name) throws IOException {
        AddressResult.Builder builder = newResultBuilder();
        if (ipVersionSetting.v4) {
            Question query4 = new Question(name, Record.Type.A);
            DnsQueryResult response = queryRecursive(queryTracker, getQueryFor(query4));
            // queryRecursive may return null, after passing its failures to throwIfRequired; such
            // a lookup adds no addresses.
            DnsMessage message = (response != null ? response.message : null);
            if (message != null) {
                for (Record answerRecord : message.answerSection) {
                    if (answerRecord.isAnswer(query4)) {
                        InetAddress address = toInet4Address(name.asciiName, (Ipv4Data) answerRecord.payload);
                        builder.ipv4Addresses.add(address);
                    } else if (answerRecord.type == Record.Type.CNAME && answerRecord.name.equals(name)) {
                        return resolveAddresses(queryTracker, ((Cname) answerRecord.payload).target);
                    }
                }
            }
        }
        if (ipVersionSetting.v6) {
            Question query6 = new Question(name, Record.Type.AAAA);
            DnsQueryResult response = queryRecursive(queryTracker, getQueryFor(query6));
            DnsMessage message = (response != null ? response.message : null);
            if (message != null) {
                for (Record answerRecord : message.answerSection) {
                    if (answerRecord.isAnswer(query6)) {
                        InetAddress address = toInet6Address(name.asciiName, (Ipv6Data) answerRecord.payload);
                        builder.ipv6Addresses.add(address);
                    } else if (answerRecord.type == Record.Type.CNAME && answerRecord.name.equals(name)) {
                        return resolveAddresses(queryTracker, ((Cname) answerRecord.payload).target);
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Reads only the additional section and keeps only A and AAAA records owned by name. An empty
     * result means the referral gave no glue for that server.
     */
    private AddressResult collectAddresses(DnsMessage responseMsg, DnsName name) {
        AddressResult.Builder builder = newResultBuilder();
        for (Record answerRecord : responseMsg.additionalSection) {
            if (answerRecord.name.equals(name)) {
                switch (answerRecord.type) {
                    case A:
                        InetAddress address = toInet4Address(name.asciiName, (Ipv4Data) answerRecord.payload);
                        builder.ipv4Addresses.add(address);
                        break;
                    case AAAA:
                        InetAddress addresses = toInet6Address(name.asciiName, (Ipv6Data) answerRecord.payload);
                        builder.ipv6Addresses.add(addresses);
                        break;
                }
            }
        }
        return builder.build();
    }

    /**
     * Only LoopDetected escapes the retry loops at once. Every other IOException is left for the
     * caller to collect and move past.
     */
    protected static void rethrowIfFatal(IOException e) throws IOException {
        if (e instanceof ResolutionException.LoopDetected) {
            throw e;
        }
    }

    /**
     * Picks up to two addresses, one from each collection when both have records. For example,
     * {a1,a2} and {b1} give [a1,b1]; {a1,a2} and an empty second give [a1,a2]; an empty first and
     * {b1,b2} give [b1,b2]. Any slot stays null when too few records exist.
     */
    private static InetAddress[] firstAddresses(Collection<? extends AddressData> firstRecords, Collection<? extends AddressData> secondRecords) {
        InetAddress[] addreses = new InetAddress[2];
        for (AddressData firstRecord : firstRecords) {
            if (addreses[0] == null) {
                addreses[0] = firstRecord.getInetAddress();
                if (secondRecords.isEmpty()) {
                    continue;
                }
                break;
            }
            if (addreses[1] == null) {
                addreses[1] = firstRecord.getInetAddress();
            }
            break;
        }
        for (AddressData secondRecord : secondRecords) {
            if (addreses[0] == null) {
                addreses[0] = secondRecord.getInetAddress();
                continue;
            }
            if (addreses[1] == null) {
                addreses[1] = secondRecord.getInetAddress();
            }
            break;
        }
        return addreses;
    }

    /**
     * InetAddress.getByAddress attaches the host name without a lookup and fails only on an
     * illegal address length. That failure is rethrown unchecked.
     */
    private static InetAddress toInet4Address(String host, Ipv4Data ipv4) {
        try {
            return InetAddress.getByAddress(host, ipv4.getIp());
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    private static InetAddress toInet6Address(String host, Ipv6Data aaaa) {
        try {
            return InetAddress.getByAddress(host, aaaa.getIp());
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    private AddressResult.Builder newResultBuilder() {
        return new AddressResult.Builder(random);
    }

    /**
     * Chooses one or two starting servers from the cached NS addresses for the question name's
     * parent, ordered by ipVersionSetting. It sends the query to the first and, after a non-fatal
     * failure, to the second.
     */
    private DnsQueryResult queryRecursive(QueryTracker queryTracker, DnsMessage query) throws IOException {
        DnsName name = query.getQuestion().name.getParent();
        InetAddress firstAddressToTry = null;
        InetAddress secondAddressToTry = null;
        switch (ipVersionSetting) {
            case v4v6:
                InetAddress[] addresses = firstAddresses(getCachedIpv4NameServers(name), getCachedIpv6NameServers(name));
                firstAddressToTry = addresses[0];
                secondAddressToTry = addresses[1];
                break;
            case v6v4:
                InetAddress[] addresses4 = firstAddresses(getCachedIpv6NameServers(name), getCachedIpv4NameServers(name));
                firstAddressToTry = addresses4[0];
                secondAddressToTry = addresses4[1];
                break;
            case v4only:
                for (Ipv4Data aRecord : getCachedIpv4NameServers(name)) {
                    if (firstAddressToTry == null) {
                        firstAddressToTry = aRecord.getInetAddress();
                        continue;
                    }
                    secondAddressToTry = aRecord.getInetAddress();
                    break;
                }
                break;
            case v6only:
                for (Ipv6Data aaaaRecord : getCachedIpv6NameServers(name)) {
                    if (firstAddressToTry == null) {
                        firstAddressToTry = aaaaRecord.getInetAddress();
                        continue;
                    }
                    secondAddressToTry = aaaaRecord.getInetAddress();
                    break;
                }
                break;
            default:
                throw new AssertionError();
        }
        // With no cached server, the walk starts at a random root server and the zone becomes
        // ROOT. Dual-stack settings get one root address of each family in preferred order, while
        // single-family settings get only one attempt.
        if (firstAddressToTry == null) {
            name = DnsName.ROOT;
            switch (ipVersionSetting) {
                case v4only:
                    firstAddressToTry = RootServers.randomIpv4RootServer(random);
                    break;
                case v6only:
                    firstAddressToTry = RootServers.randomIpv6RootServer(random);
                    break;
                case v4v6:
                    firstAddressToTry = RootServers.randomIpv4RootServer(random);
                    secondAddressToTry = RootServers.randomIpv6RootServer(random);
                    break;
                case v6v4:
                    firstAddressToTry = RootServers.randomIpv6RootServer(random);
                    secondAddressToTry = RootServers.randomIpv4RootServer(random);
                    break;
            }
        }
        List error = new LinkedList();
        try {
            return queryAddress(queryTracker, query, firstAddressToTry, name);
        } catch (IOException firstIoe) {
            // A loop found on the first attempt aborts the resolution. Other errors still let the
            // second server be tried, and a failure there of any kind is only collected.
            rethrowIfFatal(firstIoe);
            error.add(firstIoe);
            if (secondAddressToTry != null) {
                try {
                    return queryAddress(queryTracker, query, secondAddressToTry, name);
                } catch (IOException secondIoe) {
                    error.add(secondIoe);
                }
            }
            // A null return reaches resolveAddresses or, through performQuery, the top-level
            // caller.
            MultipleIoException.throwIfRequired(error);
            return null;
        }
    }
    /**
     * Only authoritative answers count as cacheable; referrals reach the cache through offer
     * inside queryAddress.
     */
    @Override
    protected boolean isResponseCacheable(Question request, DnsQueryResult response) {
        return response.message.authoritativeAnswer;
    }

    @Override
    protected DnsMessage.Builder prepareQuery(DnsMessage.Builder builder) {
        builder.setRecursionDesired(false);
        builder.getEdnsBuilder().setUdpPayloadSize(dataSource.getUdpPayloadSize());
        return builder;
    }

    @Override
    protected DnsQueryResult performQuery(DnsMessage.Builder builder) throws IOException {
        // A fresh tracker per top-level query keeps query counts and loop sets from carrying over
        // between resolutions.
        DnsMessage query = builder.build();
        QueryTracker queryTracker = new QueryTracker(this);
        return queryRecursive(queryTracker, query);
    }

    /**
     * Unmodifiable, ordered list of addresses to try, built from the two family lists gathered by
     * Builder.
     */
    private static final class AddressResult {

        final List<InetAddress> addresses;

        /**
         * Ordering follows the static DEFAULT_IP_VERSION_SETTING. Each included family list is
         * shuffled in place, then the lists are joined in preference order. For v4v6 with IPv4
         * [a,b] and IPv6 [c], the result is a shuffle of a and b followed by c. A total of zero
         * gives the empty list.
         */
        private AddressResult(List<InetAddress> ipv4Addresses, List<InetAddress> ipv6Addresses, Random random) {
            int size;
            switch (BaseDnsClient.DEFAULT_IP_VERSION_SETTING) {
                default:
                    size = ipv4Addresses.size() + ipv6Addresses.size();
                    break;
                case v6only:
                    size = ipv6Addresses.size();
                    break;
                case v4only:
                    size = ipv4Addresses.size();
                    break;
            }
            if (size == 0) {
                this.addresses = Collections.emptyList();
                return;
            }
            if (BaseDnsClient.DEFAULT_IP_VERSION_SETTING.v4) {
                Collections.shuffle(ipv4Addresses, random);
            }
            if (BaseDnsClient.DEFAULT_IP_VERSION_SETTING.v6) {
                Collections.shuffle(ipv6Addresses, random);
            }
            List<InetAddress> addresses2 = new ArrayList<>(size);
            switch (BaseDnsClient.DEFAULT_IP_VERSION_SETTING) {
                case v4only:
                    addresses2.addAll(ipv4Addresses);
                    break;
                case v6only:
                    addresses2.addAll(ipv6Addresses);
                    break;
                case v4v6:
                    addresses2.addAll(ipv4Addresses);
                    addresses2.addAll(ipv6Addresses);
                    break;
                case v6v4:
                    addresses2.addAll(ipv6Addresses);
                    addresses2.addAll(ipv4Addresses);
                    break;
            }
            this.addresses = Collections.unmodifiableList(addresses2);
        }

        /**
         * Mutable collector whose lists the resolver methods fill directly. build hands those same
         * lists to AddressResult, which shuffles them.
         */
        private static final class Builder {

            private final List<InetAddress> ipv4Addresses;

            private final List<InetAddress> ipv6Addresses;

            private final Random random;

            public AddressResult build() {

                return new AddressResult(this.ipv4Addresses, this.ipv6Addresses, this.random);
            }

            private Builder(Random random2) {
                this.ipv4Addresses = new ArrayList(8);
                this.ipv6Addresses = new ArrayList(8);
                this.random = random2;
            }
        }
    }
}
