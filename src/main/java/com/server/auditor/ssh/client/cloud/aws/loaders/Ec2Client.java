/*
 * Lists EC2 instances through the AWS SDK's generic client core rather than a full EC2 client.
 * describeInstances builds a signed DescribeInstances POST to the endpoint chosen in the
 * constructor. The core sends it through the signer from getSignerByURI and passes the XML answer
 * to InstancesHandler. The handler walks the XML and keeps only the instances' ids, type,
 * platform, architecture, private address, public DNS name, zone and tags.
 */
package com.server.auditor.ssh.client.cloud.aws.loaders;

import android.text.TextUtils;
import android.util.Xml;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.AmazonWebServiceRequest;
import com.amazonaws.AmazonWebServiceResponse;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.Signer;
import com.amazonaws.http.DefaultErrorResponseHandler;
import com.amazonaws.http.ExecutionContext;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.http.HttpResponse;
import com.amazonaws.http.HttpResponseHandler;
import com.amazonaws.regions.Region;
import com.amazonaws.services.ec2.model.Instance;
import com.amazonaws.services.ec2.model.Placement;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.transform.LegacyErrorUnmarshaller;
import com.amazonaws.transform.Unmarshaller;
import com.server.auditor.ssh.client.app.TermiusStorage;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;

import java.net.URI;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * The compute service's query API (DescribeInstances) through the SDK's client core: the request
 * is signed for the region with the key pair and sent by the core's HTTP client; the answer is
 * read into the EC2 model's instances. The address is the "aws_ec2_endpoint" preference; with none
 * (or an empty one) the region's own endpoint.
 */
final class Ec2Client extends AmazonWebServiceClient {

    static final String PREFERENCE_KEY = "aws_ec2_endpoint";
    /**
     * Sent as the Version parameter of every request; it fixes the XML layout the handler expects.
     */
    private static final String API_VERSION = "2016-11-15";

    private final AWSCredentials credentials;
    private final String region;

    /** Signs for the service "ec2" in the region, sending to the endpoint setting (else the region's). */
    Ec2Client(AWSCredentials credentials, String region) {
        super(new ClientConfiguration());
        this.credentials = credentials;
        this.region = region;
        // Sets the name the core uses for this service.
        setServiceNameIntern("ec2");
        // Sets the inherited endpoint field, which describeInstances then passes to each request.
        setEndpoint(endpoint().toString());
    }

    /** Signature version 4 for the service in the region (the core's default for it is version 2). */
    @Override
    public Signer getSignerByURI(URI uri) {
        // Makes a new version 4 signer for each URI, scoped to "ec2" and this client's region.
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("ec2");
        signer.setRegionName(region);
        return signer;
    }

    private URI endpoint() {
        String endpoint = TermiusStorage.getInstance().getPreferences().getString(PREFERENCE_KEY, "");
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = "https://" + Region.getRegion(region).getServiceEndpoint("ec2");
        }
        return URI.create(endpoint);
    }

    /** The key pair's instances in the region; a refused or failed request throws. */
    List<Instance> describeInstances() {
        // An empty request object is enough: the parameters go on the DefaultRequest, and this
        // object only serves as the original request for the request and the execution context.
        AmazonWebServiceRequest describe = new AmazonWebServiceRequest() {
        };
        DefaultRequest<AmazonWebServiceRequest> request = new DefaultRequest<>(describe, "ec2");
        request.setHttpMethod(HttpMethodName.POST);
        request.setEndpoint(endpoint);
        request.setResourcePath("/");
        request.addParameter("Action", "DescribeInstances");
        request.addParameter("Version", API_VERSION);

        ExecutionContext context = createExecutionContext(describe);
        // Credentials set on the context are what the core signs the request with.
        context.setCredentials(credentials);
        // Error answers are read as legacy XML errors into an AmazonServiceException, which
        // execute throws.
        List<Unmarshaller<AmazonServiceException, Node>> errors =
                Collections.singletonList(new LegacyErrorUnmarshaller());
        return client.execute(request, new InstancesHandler(), new DefaultErrorResponseHandler(errors), context)
                .getAwsResponse();
    }

    /** Reads the instances of every reservation of a DescribeInstances answer. */
    private static final class InstancesHandler implements HttpResponseHandler<AmazonWebServiceResponse<List<Instance>>> {

        @Override
        public AmazonWebServiceResponse<List<Instance>> handle(HttpResponse response) throws Exception {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(response.getContent(), "UTF-8");
            List<Instance> instances = new ArrayList<>();
            // path holds the open element names, innermost last; instanceDepth is the path size at
            // the current instance's item. Example: in
            // DescribeInstancesResponse/reservationSet/item/instancesSet/item, instanceDepth is 5,
            // and instanceId sits at size 6.
            Deque<String> path = new ArrayDeque<>();
            Instance instance = null;
            Tag tag = null;
            int instanceDepth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG) {
                    // Closing an element drops its name from the path.
                    path.removeLast();
                    continue;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String parent = path.peekLast();
                String name = parser.getName();
                path.addLast(name);
                if ("item".equals(name) && "instancesSet".equals(parent)) {
                    // The Placement is made up front so that availabilityZone can be stored on it
                    // later.
                    instance = new Instance().withPlacement(new Placement());
                    instanceDepth = path.size();
                    instances.add(instance);
                } else if (instance == null) {
                    // Elements before the first instance, such as the reservation's own fields,
                    // are skipped.
                    continue;
                } else if ("item".equals(name) && "tagSet".equals(parent)) {
                    tag = new Tag();
                    // Each tagSet item becomes a new tag, and later key and value elements fill
                    // it.
                    instance.getTags().add(tag);
                } else if ("key".equals(name) && tag != null) {
                    tag.setKey(parser.nextText());
                } else if ("value".equals(name) && tag != null) {
                    tag.setValue(parser.nextText());
                } else if ("availabilityZone".equals(name) && "placement".equals(parent)) {
                    instance.getPlacement().setAvailabilityZone(parser.nextText());
                } else if ("item".equals(parent) && path.size() == instanceDepth + 1) {
                    readField(instance, name, parser);
                }
                // nextText leaves the parser on the END_TAG, and the loop's next() then steps past
                // it unseen, so the name is popped here instead.
                if (event == XmlPullParser.START_TAG && parser.getEventType() == XmlPullParser.END_TAG) {
                    path.removeLast();
                }
            }
            AmazonWebServiceResponse<List<Instance>> answer = new AmazonWebServiceResponse<>();
            answer.setResult(instances);
            return answer;
        }

        /** The instance's own fields the import reads. */
        private static void readField(Instance instance, String name, XmlPullParser parser) throws Exception {
            switch (name) {
                case "instanceId":
                    instance.setInstanceId(parser.nextText());
                    break;
                case "instanceType":
                    instance.setInstanceType(parser.nextText());
                    break;
                case "platform":
                    instance.setPlatform(parser.nextText());
                    break;
                case "architecture":
                    instance.setArchitecture(parser.nextText());
                    break;
                case "privateIpAddress":
                    instance.setPrivateIpAddress(parser.nextText());
                    break;
                case "dnsName":
                    instance.setPublicDnsName(parser.nextText());
                    break;
                default:
                    break;
            }
        }

        @Override
        public boolean needsConnectionLeftOpen() {
            // False, so the core may close the connection once the answer is read.
            return false;
        }
    }
}
