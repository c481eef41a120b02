/*
 * Stand-in for the bandwidth optimisation service's trail analysis (GET
 * /rest/bandwidthoptimaservice/v1/trailanalyse/analysedata?analyseType=pwtail&resIds=a,b), computed
 * from the PW trails (type 2030) of the sample data in stubs/data: for each asked trail, its name
 * (property 1002), uuid (1004), service (1023), CIR and PIR (1015, 1016, kbit/s), and the CIR and PIR
 * it should have: the highest busy-hour average rate (10024) and the highest peak rate (10025) of the
 * sample, plus 20 %, rounded up to whole Mbit/s; the result says whether to "expand", "reduce" or
 * "keep" the PIR. Answers {"analyseServices": [...], "restBandwidths": []}; unknown trails are left
 * out, another analyseType is refused (400).
 */
package stub.server.webtier;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.annotation.GET;
import com.huawei.bsp.roa.annotation.Path;
import com.huawei.bsp.roa.annotation.QueryParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import stub.server.StubData;

@Component
@Path("/bandwidthoptimaservice/v1/trailanalyse")
public class BandwidthAnalyseServer {
    private static final double MARGIN = 1.2;

    @GET
    @Path("/analysedata")
    public Object analyseData(@QueryParam("analyseType") String analyseType, @QueryParam("resIds") String resIds)
        throws ServiceException {
        if (!"pwtail".equals(analyseType)) {
            throw new ServiceException("unknown analyseType: " + analyseType, 400);
        }
        List<String> ids = List.of(resIds == null ? new String[0] : resIds.split(","));
        Map<String, double[]> highest = new HashMap<>();
        for (Map<String, String> row : StubData.csv("data_2030_15.csv")) {
            if (ids.contains(row.get("res_ins_id"))) {
                double[] max = highest.computeIfAbsent(row.get("res_ins_id"), id -> new double[2]);
                max[0] = Math.max(max[0], Double.parseDouble(row.get("r2030_i10024")));
                max[1] = Math.max(max[1], Double.parseDouble(row.get("r2030_i10025")));
            }
        }
        List<Map<String, Object>> services = new ArrayList<>();
        for (Map<String, String> trail : StubData.csv("inventory_2030.csv")) {
            String id = trail.get("res_ins_id");
            if (!ids.contains(id)) {
                continue;
            }
            double[] max = highest.getOrDefault(id, new double[2]);
            long cir = Long.parseLong(trail.get("r2030_p1015"));
            long pir = Long.parseLong(trail.get("r2030_p1016"));
            long cirToBe = toBe(max[0]);
            long pirToBe = toBe(max[1]);
            Map<String, Object> service = new LinkedHashMap<>();
            service.put("resId", id);
            service.put("uuid", trail.get("r2030_p1004"));
            service.put("serviceName", trail.get("r2030_p1002"));
            service.put("customServiceType", trail.get("r2030_p1023"));
            service.put("cir", cir);
            service.put("citToBe", cirToBe);
            service.put("cirAdjust", cirToBe - cir);
            service.put("pir", pir);
            service.put("pirToBe", pirToBe);
            service.put("pirAdjust", pirToBe - pir);
            service.put("supportType", 1);
            service.put("analyseResult", pirToBe > pir ? "expand" : pirToBe < pir ? "reduce" : "keep");
            services.add(service);
        }
        Map<String, Object> rsp = new LinkedHashMap<>();
        rsp.put("analyseServices", services);
        rsp.put("restBandwidths", new ArrayList<>());
        return rsp;
    }

    /**
     * A rate in bit/s plus the margin, in kbit/s rounded up to whole Mbit/s.
     */
    private static long toBe(double bitsPerSecond) {
        return (long) Math.ceil(bitsPerSecond * MARGIN / 1_000_000) * 1000;
    }
}
