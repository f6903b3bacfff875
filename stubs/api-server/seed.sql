-- A stand-in for the agency web API (not the real one): a small seed. No user has a recharge still valid.
INSERT INTO ajency (AjencyCode, AjencyName) VALUES ('RRASSOCIATES', 'RR Associates');

INSERT INTO tblAgencyUsers (agencyId, agencyName, ownerName, address, phoneNo, phoneCare, appRate, version, password)
VALUES ('RRASSOCIATES', 'RR Associates', 'R. Raman', '14 Station Road, Pune', '9822000001',
        '9822000002 9822000003', 300, '5.3', 'rrpanel553');

INSERT INTO tblUserGroups (groupName, isActive) VALUES ('Pune Team', 1), ('Mumbai Team', 1);

INSERT INTO tblParkingYards (yardName) VALUES ('Hadapsar Yard'), ('Chakan Yard');

INSERT INTO tblFinancers (financerName) VALUES ('Deccan Motor Finance'), ('Sahyadri Auto Credit');

-- The admin; imeiNo is the ANDROID_ID that runs and tests give the device. Its recharge ended long ago.
INSERT INTO tblAppUsers (loginCode, password, name, address, phoneNo, agencyId, agencyName, imeiNo,
                         rechargeDate, rechargeEndDate, nextRecharge, userType, userStatus, groupId, appVersion)
VALUES (1001, 'rradmin1', 'Ravi Admin', '14 Station Road, Pune', '9822000004', 'RRASSOCIATES', 'RR Associates',
        'rrdevice0001', '2021-01-01', '2021-01-31', '2021-02-01', 'Admin', 'Active', 1, '5.3');
