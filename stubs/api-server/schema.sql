-- A stand-in for the agency web API (not the real one): the tables and columns the app's SQL names,
-- plus those its named statements need (yards, financers, inventory). MariaDB dialect; loaded afresh by start.sh.
DROP TABLE IF EXISTS ajency, tblAgencyUsers, tblUserGroups, tblAppUsers, tblLoginDailyReport, tblTeamWork,
    tblRecharge, tblNewRegistration, tblParkingYards, tblFinancers, tblVahanInventory;

CREATE TABLE ajency (
    AjencyCode VARCHAR(100) NOT NULL PRIMARY KEY,
    AjencyName VARCHAR(200) NOT NULL
);

-- LoginActivity.fetchAgency reads every column but password; AdminLoginActivity checks password (admin panel).
CREATE TABLE tblAgencyUsers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    agencyId VARCHAR(100) NOT NULL UNIQUE,
    agencyName VARCHAR(200) NOT NULL,
    ownerName VARCHAR(200) NOT NULL DEFAULT '-',
    address VARCHAR(200) NOT NULL DEFAULT '-',
    phoneNo VARCHAR(50) NOT NULL DEFAULT '-',
    phoneCare VARCHAR(100) NOT NULL DEFAULT '-',
    appRate INT NOT NULL DEFAULT 0,
    version VARCHAR(10) NOT NULL,
    c11 VARCHAR(10) NOT NULL DEFAULT '-', c10 VARCHAR(10) NOT NULL DEFAULT '-', c9 VARCHAR(10) NOT NULL DEFAULT '-',
    c8 VARCHAR(10) NOT NULL DEFAULT '-', c7 VARCHAR(10) NOT NULL DEFAULT '-', c6 VARCHAR(10) NOT NULL DEFAULT '-',
    c5 VARCHAR(10) NOT NULL DEFAULT '-', c4 VARCHAR(10) NOT NULL DEFAULT '-', c3 VARCHAR(10) NOT NULL DEFAULT '-',
    c2 VARCHAR(10) NOT NULL DEFAULT '-', c1 VARCHAR(10) NOT NULL DEFAULT '-',
    dbName VARCHAR(50) NOT NULL DEFAULT '-', dbUserId VARCHAR(50) NOT NULL DEFAULT '-',
    dbPassword VARCHAR(50) NOT NULL DEFAULT '-', appUserId VARCHAR(50) NOT NULL DEFAULT '-',
    appPassword VARCHAR(50) NOT NULL DEFAULT '-',
    b5 VARCHAR(10) NOT NULL DEFAULT '-', b4 VARCHAR(10) NOT NULL DEFAULT '-', b3 VARCHAR(10) NOT NULL DEFAULT '-',
    b2 VARCHAR(10) NOT NULL DEFAULT '-', b1 VARCHAR(10) NOT NULL DEFAULT '-',
    password VARCHAR(50) NOT NULL
);

CREATE TABLE tblUserGroups (
    id INT AUTO_INCREMENT PRIMARY KEY,
    groupName VARCHAR(100) NOT NULL UNIQUE,
    isActive TINYINT NOT NULL DEFAULT 1
);

-- loginCode has 4 digits (LoginActivity requires it), counting from 1001; groupId 0 is "No Group Assigned".
CREATE TABLE tblAppUsers (
    loginCode INT AUTO_INCREMENT PRIMARY KEY,
    password VARCHAR(50) NOT NULL,
    name VARCHAR(50) NOT NULL,
    address VARCHAR(100) NOT NULL DEFAULT '-',
    phoneNo VARCHAR(50) NOT NULL DEFAULT '-',
    agencyId VARCHAR(100),
    agencyName VARCHAR(200),
    imeiNo VARCHAR(100) NOT NULL DEFAULT '-',
    rechargeDate DATE,
    rechargeEndDate DATE,
    nextRecharge VARCHAR(200) NOT NULL DEFAULT '-',
    userType VARCHAR(50) NOT NULL DEFAULT 'User',
    userStatus VARCHAR(10) NOT NULL DEFAULT 'Active',
    c6 VARCHAR(10) NOT NULL DEFAULT '-', c5 VARCHAR(10) NOT NULL DEFAULT '-', c4 VARCHAR(10) NOT NULL DEFAULT '-',
    c3 VARCHAR(10) NOT NULL DEFAULT '-', c2 VARCHAR(10) NOT NULL DEFAULT '-', c1 VARCHAR(10) NOT NULL DEFAULT '-',
    groupId INT NOT NULL DEFAULT 0,
    appVersion VARCHAR(10) NOT NULL DEFAULT '-'
) AUTO_INCREMENT = 1001;

CREATE TABLE tblLoginDailyReport (
    id INT AUTO_INCREMENT PRIMARY KEY,
    date DATE NOT NULL,
    loginCode INT NOT NULL,
    latitude VARCHAR(30),
    longitude VARCHAR(30),
    appVersion VARCHAR(10)
);

CREATE TABLE tblTeamWork (
    id INT AUTO_INCREMENT PRIMARY KEY,
    loginCode INT NOT NULL,
    msgWork TEXT,
    date DATE NOT NULL,
    other VARCHAR(100)
);

-- Granted by the admin (AdminAppUserRecharge) as 'pending', applied by the user (RechargeActivity).
CREATE TABLE tblRecharge (
    id INT AUTO_INCREMENT PRIMARY KEY,
    loginCode INT NOT NULL,
    userName VARCHAR(50),
    rechargeDate DATE NOT NULL,
    rechargeStartDate DATE NOT NULL,
    rechargeEndDate DATE NOT NULL,
    amount INT NOT NULL DEFAULT 0,
    status VARCHAR(20) NOT NULL DEFAULT 'pending'
);

-- comment '-' is a pending request; AdminAppUserRequests sets Viewed, OnHold or Rejected.
CREATE TABLE tblNewRegistration (
    id INT AUTO_INCREMENT PRIMARY KEY,
    Name VARCHAR(100) NOT NULL,
    MobileNo1 VARCHAR(20),
    MobileNo2 VARCHAR(20),
    appcode1 VARCHAR(100),
    appcode2 VARCHAR(100),
    Email VARCHAR(100),
    State VARCHAR(100),
    City VARCHAR(100),
    comment VARCHAR(20) NOT NULL DEFAULT '-',
    reqDate DATETIME NOT NULL,
    latitude VARCHAR(30),
    longitude VARCHAR(30)
);

CREATE TABLE tblParkingYards (
    id INT AUTO_INCREMENT PRIMARY KEY,
    yardName VARCHAR(200) NOT NULL
);

CREATE TABLE tblFinancers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    financerName VARCHAR(200) NOT NULL
);

-- Repossessions sent by VahanInventory / VahanDetailUser (INSERT09); status Submited, Accepted or Rejected.
CREATE TABLE tblVahanInventory (
    id INT AUTO_INCREMENT PRIMARY KEY,
    loginCode INT NOT NULL,
    userName VARCHAR(50),
    latitude VARCHAR(30),
    longitude VARCHAR(30),
    regNo VARCHAR(50),
    chassisNo VARCHAR(50),
    engineNo VARCHAR(50),
    model VARCHAR(100),
    agreementNo VARCHAR(50),
    ownerName VARCHAR(100),
    ownerAddress VARCHAR(200),
    repoDate DATE,
    repoLocation VARCHAR(200),
    financerId INT,
    parkingYardId INT,
    remark VARCHAR(500),
    status VARCHAR(20) NOT NULL DEFAULT 'Submited',
    entryDate DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
